package com.ixvibex.main.request.register

import java.util.Objects

/**
 * Deserialization target for responses whose payload carries nothing the caller reads; only the
 * result code and message matter.
 */
data class EmptyData(val data: Objects)
