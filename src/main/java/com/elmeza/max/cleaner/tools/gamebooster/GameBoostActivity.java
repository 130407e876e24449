/*
 * Shows the user's saved games in a grid and runs a memory boost each time the screen resumes.
 * onResume starts GameBoostService and registers this activity as its callback. The service
 * reports available memory before and after boosting through GameBoostStart and GameBoostFinish,
 * and the finish handler turns the two values into a percentage shown with a fade-in. onPause asks
 * the service to stop. A popup menu from the adapter removes or re-adds the chosen game, and a
 * button installs a home-screen shortcut to GameBoostHomeActivity.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.main.BaseActivity;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.ShortCutUtil;

import java.util.List;

public class GameBoostActivity extends BaseActivity implements GameBoostProxy {
    private GameBoostAdapter mAdapter;
    private List<AppRecord> mList;
    private GridView mGridView;
    private TextView mBoostBy;
    private Button mCreateFolder;
    private Handler mHandler;
    /**
     * Set once the shortcut is installed; it lives only in this instance, so a recreated activity
     * shows the button as clickable again.
     */
    private boolean mIsCreate = false;
    /**
     * Available memory in bytes reported before the boost; read by GameBoostFinish.
     */
    private long start = 0;
    private long end = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_gb_activity_game_boost);

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(getResources().getString(R.string.title_game_booster));

        LinearLayout btnBack = (LinearLayout) findViewById(R.id.button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil.activityFinish(GameBoostActivity.this);
            }
        });

        mGridView = (GridView) findViewById(R.id.game_boost_add_gv);
        mAdapter = new GameBoostAdapter(this);
        mAdapter.setMenuListener(mMenuListener);
        mGridView.setAdapter(mAdapter);

        mBoostBy = (TextView) findViewById(R.id.game_boost_boosting);
        mBoostBy.setText(getResources().getString(R.string.gb_boosting));

        mCreateFolder = (Button) findViewById(R.id.game_boost_create_folder);
        mCreateFolder.setOnClickListener(mCreateFolderListener);
        mHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBoost();
        // The grid reloads from the game table on every resume so that games added in
        // AddGamesActivity appear.
        mList = getList();
        mAdapter.setList(mList);
        mAdapter.notifyDataSetChanged();
        if (mIsCreate) {
            mCreateFolder.setBackgroundResource(R.drawable.btn_gb_created_folder);
            mCreateFolder.setClickable(false);
        }
    }

    @Override
    protected void onPause() {
        // Only raises the service's stop flag: a boost that is already running its executable is
        // not interrupted, and the service then stops without calling GameBoostFinish.
        GameBoostService.StopBoost();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private List<AppRecord> getList() {
        return RecordDatabase.getInstance().gameDatabase.getShowRecordList();
    }

    private void startBoost() {
        Intent intent = new Intent(this, GameBoostService.class);
        startService(intent);
        GameBoostService.setCallback(this);
    }

    @Override
    public void GameBoostStart(long start) {
        this.start = start;
    }

    @Override
    public void GameBoostFinish(long end) {
        this.end = end;
        long rate = 31;
        try {
            // The gain in available memory is scaled to a percentage with a base of 31. With a
            // start of 1000 MB and an end of 1200 MB, 200*70/1000 = 14, which gives 45; if memory
            // dropped, the result falls below 31. A start of zero throws ArithmeticException,
            // which leaves the default of 31.
            rate = 31 + ((this.end - start) * 70 / start);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long number = rate;
        // GameBoostFinish is called from the service's worker thread, so the view update is posted
        // to the handler created on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                mBoostBy.startAnimation(animation);

                mBoostBy.setText(String.format(getResources().getString(R.string.gb_boosted_by), number + "%"));
            }
        });
    }

    private View.OnClickListener mCreateFolderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ShortCutUtil util = new ShortCutUtil();
                Intent intent = new Intent(GameBoostActivity.this, GameBoostHomeActivity.class);
                String strName = getResources().getString(R.string.gb_games);
                util.installShortCut(GameBoostActivity.this, intent, strName, R.mipmap.shortcut_game_boost);

                // The toggle only goes from false to true here, because the button is made
                // unclickable after the first success; if installShortCut throws, the flag and
                // button stay unchanged.
                mIsCreate = !mIsCreate;
                if (mIsCreate) {
                    mCreateFolder.setBackgroundResource(R.drawable.btn_gb_created_folder);
                    mCreateFolder.setClickable(false);
                }
                Toast.makeText(GameBoostActivity.this,
                        getResources().getString(R.string.gb_recreate_folder), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private PopupMenu.OnMenuItemClickListener mMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // Item id 0 is the adapter's single remove entry, and the adapter keeps the record
                // whose menu was opened.
                case 0:
                    AppRecord record = mAdapter.getRecord();
                    String pkgName = record.getPackageName();
                    // Removes the game when it is in the table and adds it back otherwise, so the
                    // same item toggles membership.
                    if (RecordDatabase.getInstance().gameDatabase.isExist(pkgName)) {
                        RecordDatabase.getInstance().gameDatabase.delete(pkgName);
                    } else {
                        RecordDatabase.getInstance().gameDatabase.add(record);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mList = getList();
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    return true;
                default:
                    return false;
            }
        }
    };
}
