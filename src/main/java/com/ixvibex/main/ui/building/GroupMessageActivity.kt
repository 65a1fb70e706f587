/*
 * A menu screen for group messaging. Three tappable views each start one screen: the message
 * record list, InstantMessageActivity and TimingMessageActivity. It keeps no state of its own.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.ui.building.message.InstantMessageActivity
import com.ixvibex.main.ui.building.message.MessageRecordActivity
import com.ixvibex.main.ui.building.message.TimingMessageActivity
import kotlinx.android.synthetic.main.activity_group_message.*

class GroupMessageActivity : BaseBuildingsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_message)
        tv_message_record.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@GroupMessageActivity, MessageRecordActivity::class.java))
            }
        })
        rl_instant_message.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@GroupMessageActivity, InstantMessageActivity::class.java))
            }
        })
        rl_timing_message.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@GroupMessageActivity, TimingMessageActivity::class.java))
            }
        })
    }

    // Left empty because nothing on this screen reads the building id, so a building switch needs
    // no reload.
    override fun switchBuilding(buildingId: Int) {}
}
