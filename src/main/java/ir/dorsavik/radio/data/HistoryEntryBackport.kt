/*
 * Declares HistoryEntryBackport, a class with no members, state or behaviour.
 */
package ir.dorsavik.radio.data

class HistoryEntryBackport
