package com.evvetro.pos.data.repository

/**
 * Signals a wrong password or damaged file; callers report both with one message.
 */
internal class BackupPasswordException : Exception()
