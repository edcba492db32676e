/*
 * Holds one key's type, its displayed character and its own list of candidate strings.
 */
package sw.programme.intelliworker.nullkeyboard.keyboard

class Key {

    val keyType: KeyType
    val character: String
    val candidateKeys: ArrayList<String> = ArrayList()

    constructor(keyFunction: KeyType, character: String) {
        this.keyType = keyFunction
        this.character = character
    }

    constructor(
        keyFunction: KeyType, character: String, candidateKeys: ArrayList<String>
    ) : this(keyFunction, character) {
        setCandidateKeys(candidateKeys)
    }

    /**
     * Clears and copies the entries, so later changes to the caller's list don't reach this key.
     */
    fun setCandidateKeys(candidateKeys: ArrayList<String>) {
        this.candidateKeys.clear()
        this.candidateKeys.addAll(candidateKeys)
    }
}
