/*
 * Collects a per-floor household count from one text field and returns it to the calling activity.
 * Typing toggles the save button's selected state. Pressing save checks for empty or non-positive
 * input and shows a short toast in either case. Otherwise it returns the number under the
 * "houseTypeCount" extra with result code 1 and finishes.
 */
package com.ixvibex.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

class QuickSetupActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_setup)
        EditTextUtils.setHint(findViewById(R.id.et_every_floor_num),"在此输入单层户数", ScreenUtils.sp2px(20f).toInt())
        findViewById<EditText>(R.id.et_every_floor_num).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The selected state only reflects whether text is present; the button stays
                // clickable either way, so the click handler repeats the emptiness check.
                findViewById<Button>(R.id.btn_save).isSelected = s.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(TextUtils.isEmpty(findViewById<EditText>(R.id.et_every_floor_num).text.toString())){
                    Toast.makeText(this@QuickSetupActivity,"当前输入户数为空，请输入后再重试",Toast.LENGTH_SHORT).show()
                    return
                }
                val houseTypeCount = findViewById<EditText>(R.id.et_every_floor_num).text.toString().toInt()
                // Zero or a negative count, for example 0, shows a toast and keeps the screen open
                // without setting any result.
                if(houseTypeCount<=0){
                    Toast.makeText(this@QuickSetupActivity,"请输入大于0的户数",Toast.LENGTH_SHORT).show()
                }else{
                    val intent = Intent()
                    intent.putExtra("houseTypeCount", houseTypeCount)
                    // The result code is the literal 1, not RESULT_OK (-1), so the caller must
                    // match on 1 to read the extra.
                    setResult(1, intent)
                    finish()
                }
            }
        })
    }
}
