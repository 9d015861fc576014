/*
 * Carries an optional User, null by default, which serves as ProfileEnvelope's data field.
 */
package ir.dorsavik.radio.data.models

data class ProfileData(val user: User? = null)
