package com.ixvibex.main

/**
 * Version info with defaults of zero and empty strings when fields are absent.
 */
class VersionData {
    var version_code = 0 //versionCode
    var version = "" //versionName
    var apk_url = "" //下载apk
    var update_content = "" //升级日志
}
