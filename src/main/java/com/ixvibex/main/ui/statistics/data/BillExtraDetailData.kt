/*
 * Holds a response whose data lists extra and base charges, using the entry types from
 * HistoryBillDetailData.DataBean.
 */
package com.ixvibex.main.ui.statistics.data

import java.util.ArrayList

class BillExtraDetailData {
    var data: DataBean = DataBean()
    var code: String = ""
    var message: String = ""

    class DataBean {
        var extras: ArrayList<HistoryBillDetailData.DataBean.ExtrasBean> = ArrayList()
        var bases: ArrayList<HistoryBillDetailData.DataBean.BasesBean> = ArrayList()
    }
}
