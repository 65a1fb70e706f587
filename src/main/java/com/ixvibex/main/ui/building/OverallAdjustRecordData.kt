/*
 * Wraps a list of adjustment records, each holding id, times, changed fee and status as strings.
 */
package com.ixvibex.main.ui.building

class OverallAdjustRecordData(var list: List<RecordItemData>) {

    data class RecordItemData(var id: String, var setupTime: String, var changeDate: String, var changeFee: String, var status: String)

}
