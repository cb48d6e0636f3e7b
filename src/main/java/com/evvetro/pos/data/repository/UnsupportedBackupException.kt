package com.evvetro.pos.data.repository

/**
 * File-private, so code in other files can only catch it as a plain Exception.
 */
private class UnsupportedBackupException(message: String) : Exception(message)
