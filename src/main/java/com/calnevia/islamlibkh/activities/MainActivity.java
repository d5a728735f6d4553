package com.calnevia.islamlibkh.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calnevia.islamlibkh.R;

/**
 * The launcher. The online store and the downloaded books are its two pages, and its menu opens
 * the search and the favourites.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new Online_store_fm() : new Downloaded_fm();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Online Store" : "Downloaded";
            }
        });
        // The downloads page was built at start-up, so it reads books_downloaded again whenever
        // it is shown.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (position == 1 && fragment instanceof Downloaded_fm) {
                        ((Downloaded_fm) fragment).loadDataFromDb();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchResultsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_favorite) {
            startActivity(new Intent(this, FavoriteAtivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the store's offline image. Recreating the activity builds the store again, which
     * reads the "books" node anew.
     */
    public void refresh() {
        recreate();
    }
}
