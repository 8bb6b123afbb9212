/*
 * Builds the video list by keeping only the intent's articles with aType "1", and maps the start
 * index from the full list to that filtered list by article id. A state pager adapter makes one
 * VideoFragment per video. Its setPrimaryItem pauses the fragment being left and resumes the new
 * one, tracked in current. VideoFragment reports the end of playback through onVideoCompleted,
 * which moves the pager to the next page.
 */
package com.evrorex.mynewstand;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.mynewstand.models.GetDetailedArticles;
import com.evrorex.yctbooks.R;

import java.util.ArrayList;

import app.issues.VideoFragment;

/**
 * Plays the video articles (aType "1") of the "articlemodel" list one page each, starting at the
 * one at "position"; a finished video moves on to the next. Without a list there is nothing to
 * play and the screen closes.
 */
public class ArticleVideoActivity extends AppCompatActivity implements VideoFragment.OnVideoCompletedListener {

    /**
     * Only video articles; pager positions index this list, not the intent's list.
     */
    private final ArrayList<GetDetailedArticles.Articles> videos = new ArrayList<>();
    private ViewPager pager;
    private VideoFragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<GetDetailedArticles.Articles> articles =
                (ArrayList<GetDetailedArticles.Articles>) getIntent().getSerializableExtra("articlemodel");
        if (articles == null || articles.isEmpty()) {
            finish();
            return;
        }
        // "position" indexes the unfiltered list and must be in range. For [text, video A, text,
        // video B] and position 3, startId is B's id; A is added at index 0, then start becomes 1
        // just before B is added. If the article at position isn't a video, start stays 0.
        String startId = articles.get(getIntent().getIntExtra("position", 0)).getArtid();
        int start = 0;
        for (GetDetailedArticles.Articles article : articles) {
            if ("1".equals(article.getaType())) {
                // start is read before the add, so it equals the index the matching video gets; if
                // several videos share the id, the last one wins.
                if (article.getArtid().equals(startId)) start = videos.size();
                videos.add(article);
            }
        }
        setContentView(R.layout.activity_article_video);
        pager = findViewById(R.id.videoPager);
        // With this behaviour only the current page's fragment reaches the resumed state.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                GetDetailedArticles.Articles video = videos.get(position);
                return VideoFragment.newInstance(position, video.getUrl(), video.getTitle(), video.getShort_desc());
            }

            @Override
            public int getCount() {
                return videos.size();
            }

            @Override
            public void setPrimaryItem(android.view.ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // The page now shown plays; the one left pauses.
                if (object != current) {
                    if (current != null) current.pausePlayback();
                    current = (VideoFragment) object;
                    current.setResumePosition(position);
                    current.resumePlayback();
                }
            }
        });
        pager.setCurrentItem(start);
    }

    @Override
    public void onVideoCompleted(int position) {
        // On the last video nothing happens and it stays on screen.
        if (position + 1 < videos.size()) {
            pager.setCurrentItem(position + 1, true);
        }
    }
}
