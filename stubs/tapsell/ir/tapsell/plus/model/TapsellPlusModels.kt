// Stand-in models of the Tapsell Plus ad SDK, which no package registry serves (see
// ../TapsellPlus.kt): only the fields this app reads.
package ir.tapsell.plus.model

class AdNetworks

class AdNetworkError(val errorMessage: String?)

class TapsellPlusAdModel(val responseId: String?)

class TapsellPlusErrorModel(val errorMessage: String?)
