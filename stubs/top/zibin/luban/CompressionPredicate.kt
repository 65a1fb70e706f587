// Stand-in for top.zibin.luban (Luban), which no registry here serves: decides which files
// Luban compresses; a file it rejects is handed back unchanged.
package top.zibin.luban

fun interface CompressionPredicate {
    fun apply(path: String): Boolean
}
