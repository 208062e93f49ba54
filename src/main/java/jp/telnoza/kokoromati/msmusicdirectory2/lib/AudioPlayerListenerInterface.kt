/*
 * Callback that AudioPlayer calls, with an optional value, each time its state changes.
 */
package jp.telnoza.kokoromati.msmusicdirectory2.lib

import java.util.EventListener

interface AudioPlayerListenerInterface : EventListener {
    fun onChange(value: String? = null)
}
