/*
 * Lets the user type a remark and hands it back to the calling screen. The save button is marked
 * selected while the text is non-empty. A tap acts only while it is selected, and it returns the
 * text under "remark" before finishing.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.R

import kotlinx.android.synthetic.main.activity_additional_terms.*

// 增加条款页
class AdditionalTermsActivity: ImmersionAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_additional_terms)

        et_remark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The selected state doubles as the enabled flag that the click handler checks.
                btn_save.isSelected = s.isNotEmpty()
            }
        })

        btn_save.setOnClickListener {
            if (btn_save.isSelected) {
                val intent = Intent().apply {
                    putExtra("remark", et_remark.text.toString())
                }
                // Uses result code 1 rather than RESULT_OK, so the caller must check for 1.
                setResult(1, intent)

                finish()
            }
        }
    }
}
