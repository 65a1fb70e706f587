package com.ixvibex.main.ui.building

import android.text.Editable
import android.text.TextWatcher
import com.ixvibex.main.ui.building.data.IdCardData

/**
 * Keeps the tenant's name in idCardData as it is typed. The next button is on only while the
 * name, the ID number and the phone number are all non-empty.
 */
class IdNameTextWatcher(
    private val idCardData: IdCardData,
    private val adapter: SettingRentBuildingPageAdapter,
    private val holder: SettingRentBuildingPageAdapter.SettingRentPersonHolder
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * This runs only on edits of the name. The ID number is read from its view and the phone
     * number from the adapter, as they stand at that moment.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        idCardData.name = s.toString()
        holder.btn_next_step.isSelected =
                s.isNotEmpty() && holder.tv_id_number.text.toString().isNotEmpty() && adapter.mPhoneNumber.isNotEmpty()
    }
}
