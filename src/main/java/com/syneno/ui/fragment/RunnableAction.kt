/*
 * Adapts a Java Runnable to a Kotlin no-argument function type.
 */
package com.syneno.ui.fragment

internal class RunnableAction(private val runnable: Runnable) : () -> Unit {
    override fun invoke() {
        runnable.run()
    }
}
