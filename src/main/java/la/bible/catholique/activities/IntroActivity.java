/*
 * Builds the first-run introduction as a swipeable, tabbed pager whose page list is assembled at
 * creation from intent extras and stored preferences. Page id 0 is always first and 6 always last;
 * ids 1 to 5 are inserted only when the matching permission was not reported as granted and its
 * preference flag or device flag asks for it. The pager adapter gets that id list, and its count
 * drives both the button label and the point where the button leaves the introduction. On resume,
 * a stored font size id is turned into a font scale.
 */
package la.bible.catholique.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapters.IntroPagerAdapter;
import la.bible.catholique.BaseActivity;
import la.bible.catholique.R;

public class IntroActivity extends BaseActivity
{
    private ViewPager viewPager;
    private Button nextButton;
    /**
     * Read from preferences under "state"; only the value 1 adds pages 2 and 3, and it stays 0
     * when preferences are unavailable.
     */
    private int stateFlag;
    /**
     * Read from preferences under "find"; only the value 1 adds page 1.
     */
    private int findFlag;
    private int fontSize;
    private int pageCount;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    private boolean permState;
    private boolean permOverlay;
    private boolean permLocation;
    private boolean permChinese;
    private boolean permXiaomi;
    /**
     * Ordered page ids handed to the adapter, always starting with 0 and ending with 6.
     */
    private List<Integer> pageIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        lockOrientation(Configuration.ORIENTATION_PORTRAIT);
        setContentView(R.layout.precoc_gener);
        helper.setupWindow(context, getWindow());

        if (analytics != null)
        {
            analytics.logScreenView(this, "Intro");
        }

        Bundle extras = getIntent().getExtras();

        // With no extras, every permission and device flag stays false, so pages 4 and 5 are never
        // added while pages 1 to 3 depend only on the preference flags.
        if (extras != null && !extras.isEmpty())
        {
            permLocation = extras.getBoolean("Perm_Location");
            permState    = extras.getBoolean("Perm_State");
            permOverlay  = extras.getBoolean("Perm_Overlay");
            permChinese  = extras.getBoolean("Perm_Chinese");
            permXiaomi   = extras.getBoolean("Perm_Xiaomi");
            isChinese    = extras.getBoolean("Is_Chinese");
            isXiaomi     = extras.getBoolean("Is_Xiaomi");
        }

        // When prefs is null the flags keep their default 0, so none of pages 1, 2 or 3 is added.
        if (prefs != null)
        {
            // Location permission
            findFlag  = prefs.getInt("find",   Integer.parseInt(getString(R.string.alouvrieLeccle)));
            // State permission
            stateFlag = prefs.getInt("state",  Integer.parseInt(getString(R.string.lrideauTerri)));
            // Font size id
            fontSize  = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.irompraiParois)));
        }

        // Add always used pages to list
        pageIds.add(0);

        // For example, location not granted and find 1 with nothing else pending gives the list
        // [0, 1, 6].
        if (!permLocation && findFlag == 1)
        {
            pageIds.add(1);
        }

        if (!permState && stateFlag == 1)
        {
            pageIds.add(2);
        }

        // Check if overlay permission is required
        if (!permOverlay && stateFlag == 1)
        {
            pageIds.add(3);
        }

        if (isChinese && !permChinese)
        {
            pageIds.add(4);
        }

        if (isXiaomi && !permXiaomi)
        {
            pageIds.add(5);
        }

        // Add always used pages to list
        pageIds.add(6);

        viewPager  = findViewById(R.id.wpenetreQuelqu);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        // Set up viewpager and adapter
        final IntroPagerAdapter viewPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageIds);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Taken from the adapter once, after the list is final; both listeners below compare
        // positions against it.
        pageCount = viewPagerAdapter.getCount();

        // Handle button click
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Leaves the introduction only when the button already shows the final-page label
                // and the pager is on its last page.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.fpharisiRouge)) && (viewPager.getCurrentItem() + 1) == pageCount)
                {
                    helper.openScreen(context, "IntroActivity");
                }

                if (viewPager.getCurrentItem() < pageCount)
                {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        // Change next button text when a page is selected
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /*Ignored*/ }

            @Override
            public void onPageScrollStateChanged(int state) { /*Ignored*/ }

            @Override
            public void onPageSelected(int position)
            {
                // The last position gets the finishing label that the click handler checks for;
                // every other position gets the advancing label.
                if (position == (pageCount - 1))
                {
                    nextButton.setText(R.string.fpharisiRouge);
                }
                else
                {
                    nextButton.setText(R.string.metantAchet);
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Builds a decimal string from the font size id, for example id 2 gives "1.2f", which
        // Float.parseFloat reads as 1.2.
        String multiplier = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(multiplier));
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
