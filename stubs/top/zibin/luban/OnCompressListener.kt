// Stand-in for top.zibin.luban (Luban), which no registry here serves: the result callback of
// Luban.launch(), called on the main thread.
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    /** Called once before any file is handled. */
    fun onStart()

    /** Called once per input file, in input order, with the compressed (or unchanged) file. */
    fun onSuccess(file: File?)

    /** Called instead of onSuccess for a file that could not be read or written. */
    fun onError(e: Throwable?)
}
