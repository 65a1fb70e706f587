/*
 * Runs a keyword search screen. A query typed and sent with the search key, or a tapped history
 * chip, goes through performSearch, which posts the word with the login token and fills the result
 * list from the parsed response. Past queries are kept in shared preferences under searchHistory
 * as one string in which each word is followed by a "|"; this string is loaded into the history
 * list at start and grows with each typed search. The history panel and the result list trade
 * visibility as the text box empties, a search returns rows, or the history is cleared.
 */
package com.ixvibex.main.ui.building

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.AutoLineFeedLayoutManager
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.SharedPreferencesUtil
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.data.SearchResultData
import com.ixvibex.main.utils.Toast

class SearchActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "SearchActivity"
    }

    /**
     * 搜索历史
     */
    private var mSearchHistory = ""

    /**
     * 搜索结果列表
     */
    private val mSearchResultAdapter = SearchResultAdapter(this@SearchActivity)

    /**
     * 搜索历史列表
     */
    private val mSearchHistoryAdapter = SearchHistoryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // The stored string splits with a trailing empty entry, for example "a|b|" becomes ["a",
        // "b", ""], and the adapter drops that blank. If nothing is stored, the history panel
        // keeps the visibility the layout gives it.
        mSearchHistory = SharedPreferencesUtil.getInstance()?.getSP("searchHistory") ?: ""
        if (mSearchHistory.isNotEmpty()) {
            mSearchHistoryAdapter.setData(mSearchHistory.split("|"))
            findViewById<RelativeLayout>(R.id.rl_history).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.et_search_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text shows the history panel. Any non-empty text hides both panels, so
                // results come back only when a search returns rows.
                val isShow = s == null || s.isEmpty()
                findViewById<View>(R.id.iv_input_delete).visibility = if (isShow) View.GONE else View.VISIBLE
                if (isShow) {
                    findViewById<RelativeLayout>(R.id.rl_history).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_search_result).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.rl_history).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_search_result).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<View>(R.id.iv_input_delete).setOnClickListener {
            // setText("") also fires onTextChanged, which sets the same visibilities.
            findViewById<EditText>(R.id.et_search_content).setText("")
            findViewById<RelativeLayout>(R.id.rl_history).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_search_result).visibility = View.GONE
        }

        findViewById<RecyclerView>(R.id.rv_search_history).let {
            it.layoutManager = AutoLineFeedLayoutManager()
            it.adapter = mSearchHistoryAdapter
        }
        mSearchHistoryAdapter.setOnHistoryItemClickListener(object : SearchHistoryAdapter.OnHistoryItemClickListener {
            override fun onHistoryItemClick(word: String) {
                // Passing true keeps a word taken from the history from being added to it again.
                performSearch(word, true)
            }
        })

        // cancel button click
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        // search content
        findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action is consumed; returning false lets the system handle
                // any other action. Empty input shows a prompt instead of searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (findViewById<EditText>(R.id.et_search_content).text.toString().isNotEmpty()) {
                        performSearch(findViewById<EditText>(R.id.et_search_content).text.toString())
                    } else {
                        Toast.makeText(this@SearchActivity, "请输入关键字", Toast.LENGTH_SHORT).show()
                    }
                    return true
                }
                return false
            }
        })

        findViewById<RecyclerView>(R.id.rv_search_result).let {
            it.layoutManager = LinearLayoutManager(this@SearchActivity)
            it.adapter = mSearchResultAdapter
        }

        // clear history
        findViewById<ImageView>(R.id.iv_clear_history).setOnClickListener {
            // The adapter, the stored string and the in-memory copy are cleared together, so the
            // next typed search starts a fresh history string.
            mSearchHistoryAdapter.clearData()
            SharedPreferencesUtil.getInstance()?.putSP("searchHistory", "")
            mSearchHistory = ""
            findViewById<RelativeLayout>(R.id.rl_history).visibility = View.GONE
        }
    }

    /**
     * 搜索接口
     */
    private fun performSearch(word: String, isFromHistoryItem: Boolean = false) {
        // This dialog is closed in both callbacks below.
        IxviBexDialogUtils.showLoadingDialog(this@SearchActivity)
        // A typed word already in the list is not added to the adapter again, but it is still
        // appended to the stored string; the list-based setData drops the repeat on the next load.
        if (!isFromHistoryItem) {
            mSearchHistoryAdapter.setData(word)
            mSearchHistory = "$mSearchHistory$word|"
            SharedPreferencesUtil.getInstance()?.putSP("searchHistory", mSearchHistory)
        }
        val map = HashMap<String, String>()
        map["word"] = word
        IxviBexHttpRequest.postJson(UrlConstants.DATA_SEARCH, map, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "performSearch body = $body")
                    val type = object : TypeToken<SearchResultData>() {}.type
                    val searchResultData = Gson().fromJson<SearchResultData>(body, type)
                    // Only a code of "Success" counts, and any other code shows the server
                    // message. An empty data list still resets the adapter, but the result list is
                    // not made visible.
                    if (searchResultData.code == "Success") {
                        if (searchResultData.data.isNotEmpty()) {
                            findViewById<RelativeLayout>(R.id.rl_history).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rv_search_result).visibility = View.VISIBLE
                        }
                        mSearchResultAdapter.setData(searchResultData.data)
                    } else {
                        Toast.makeText(this@SearchActivity, searchResultData.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // Errors only close the dialog and log, and the panels and results stay as they
                // were.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "performSearch onError throwable = $throwable")
                }
            })
    }
}
