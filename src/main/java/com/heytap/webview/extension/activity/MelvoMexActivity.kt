/*
 * Open subclass that adds nothing to AbstractMelvoMexActivity's behavior.
 */
package com.heytap.webview.extension.activity

open class MelvoMexActivity : AbstractMelvoMexActivity()
