package com.torrora.android.sdk.account_util.form

import android.text.InputFilter

/** Drops whitespace typed or pasted into account and password fields. */
object AccountCharFilter {
    /**
     * The filter returns null when nothing was dropped, which keeps the input as typed. Example:
     * pasting " ab c" inserts "abc".
     */
    fun create() = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filterNot { it.isWhitespace() }
        if (kept.length == end - start) null else kept
    }
}
