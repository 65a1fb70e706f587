package com.ixvibex.main.ui.me

import top.zibin.luban.CompressionPredicate

/**
 * Lets both identity card photos through to compression; Luban itself still leaves files under
 * its ignoreBy size as they are.
 */
class CompressPredicate : CompressionPredicate {
    /**
     * Returning false would hand the original file on uncompressed.
     */
    override fun apply(path: String): Boolean = true
}
