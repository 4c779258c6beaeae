/*
 * Sets up the main screen. The toolbar becomes the action bar, and a ViewPager gets its pages from
 * RyarengaFragmentAdapter. A TabLayout is bound to that pager. The menu opens the user's own
 * profile.
 */
package bdi.ryarenga;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import bdi.ryarenga.adapters.RyarengaFragmentAdapter;
import bdi.ryarenga.fragments.HomeFragment;

/**
 * The launcher: a toolbar and the tabs Posts, Membres and Messages.
 */
public class HomeActivity extends AppCompatActivity implements HomeFragment.OnFragmentIHomeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The pager's fragments are managed by this activity's support fragment manager.
        viewPager.setAdapter(new RyarengaFragmentAdapter(getSupportFragmentManager(), this));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager takes the tab labels from the adapter's page titles and keeps the
        // selected tab and page in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated for every user; the profile item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profil) {
            // Without a pseudo extra the profile screen shows the logged-in user.
            startActivity(new Intent(this, ProfilActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentHomeInteraction(String data, int position) {
    }
}
