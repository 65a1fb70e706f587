/*
 * Shows the house controller layout, whose contact button passes LoginUtils.PHONE_NUMBER to the
 * callPhone method inherited from BaseBuildingsActivity.
 */
package com.ixvibex.main.ui.building

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity

class HouseControllerActivity : BaseBuildingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_controller)
        findViewById<Button>(R.id.btn_contact_customer_service).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callPhone(LoginUtils.PHONE_NUMBER)
            }
        })

    }

    /**
     * Switching buildings leaves this screen unchanged, since it loads nothing tied to a building
     * id.
     */
    override fun switchBuilding(buildingId: Int) {
    }

}
