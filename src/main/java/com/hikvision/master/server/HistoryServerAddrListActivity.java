/*
 * Shows the server addresses stored in Config as a tappable list and hands the chosen one back to
 * the activity that opened this screen. onCreate inflates the layout, sets the shared header title
 * and then builds the list. Each non-empty address becomes a one-key map that a SimpleAdapter
 * binds to the row's tv_server_addr text. A tap copies that row's text into the launching intent
 * under EXT_ADDR, sets RESULT_OK and finishes.
 */
package com.hikvision.master.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryServerAddrListActivity extends BaseActivity {
    /**
     * Result extra key; SetServerActivity reads the chosen address back under this name in
     * onActivityResult.
     */
    public static final String EXT_ADDR = "ext_addr";

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_addrs_list_activity);
        mListView = (ListView) findViewById(R.id.list_view);
        initTitleView();
        showServerAddrView();
    }

    private void initTitleView(){
        initHeadView();
        setTitleText(R.string.login_history_addresss);
    }

    private void showServerAddrView() {
        String[] addrs = Config.getIns().getServerAddrs();
        // A null array hides the list, while an empty array gives a visible but empty list.
        if (addrs == null) {
            mListView.setVisibility(View.GONE);
        } else {
            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            for (String addr : addrs) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Empty entries are skipped, so row positions can differ from array indexes; the
                // click handler therefore reads the row's text, not addrs[position].
                if (StringUtil.isStrNotEmpty(addr)) {
                    map.put("itemText", addr);
                    listItem.add(map);
                }
            }

            SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItem, R.layout.server_addrs_list_item, new String[] { "itemText" },
                    new int[] { R.id.tv_server_addr });

            mListView.setAdapter(simpleAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                    TextView nameTv = ((TextView) view.findViewById(R.id.tv_server_addr));
                    // The intent that started this activity is reused to carry the result back.
                    Intent intent = getIntent();
                    intent.putExtra(EXT_ADDR, nameTv.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
