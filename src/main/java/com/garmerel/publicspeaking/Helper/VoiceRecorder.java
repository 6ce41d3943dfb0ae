/*
 * Declares a helper class that has no members.
 */
package com.garmerel.publicspeaking.Helper;

public class VoiceRecorder {
}
