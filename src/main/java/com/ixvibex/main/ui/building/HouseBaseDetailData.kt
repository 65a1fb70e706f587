/*
 * Holds the editable text and count fields that describe one house's basic details.
 */
package com.ixvibex.main.ui.building

class HouseBaseDetailData(var houseNumber: String, var rentFee: String,
                          var extraCount: Int, var houseType: String,
                          var area: String, var payType: String,
                          var renterCount: Int)
