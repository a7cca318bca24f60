/*
 * Holds a private helper that returns the recording flag unchanged.
 */
package com.talririx.org.ui.chat

private fun passThroughFlag(isRecording: Boolean): Boolean = isRecording
