package com.evrorex.mynewstand.trendingclips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import app.api.ApiClientFactory;
import app.api.ApiServiceFactory;

import com.evrorex.mynewstand.api.ApiServicesKotlin;
import com.evrorex.mynewstand.models.AddClipMark;
import com.evrorex.mynewstand.models.CreateNicknameProfileResponse;
import com.evrorex.mynewstand.models.ReaderClips;
import com.evrorex.mynewstand.models.ReaderClipsResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The clip calls of the app's clip client against the backend replacement's clip service. */
public class ClipServiceTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    private static String signUp() throws Exception {
        String email = "clipper" + System.nanoTime() + "@mail.example";
        return ApiClientFactory.createServicesApi().createAccount("1", "US", "android", email, "Clipper", "secret1", "",
                "4", "dev1", "0", "", "", "0", "phone", "mynewsstand", "app", "14").execute().body().getToken();
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.get("text/plain"), value);
    }

    @Test
    public void featuredTabListsOnlyFeaturedClips() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("splcat", "fe");
        ReaderClipsResponse page = new ApiServiceFactory().buildClipApi().getTrendingClips(params).execute().body();
        assertFalse(page.getHits().isEmpty());
        for (ReaderClips clip : page.getHits()) {
            assertEquals("1", clip.getFeatured());
        }
    }

    @Test
    public void likingAClipRaisesItsCount() throws Exception {
        ApiServicesKotlin api = new ApiServiceFactory().buildClipApi();
        String token = signUp();
        ReaderClips clip = api.getTrendingClips(new HashMap<>()).execute().body().getHits().get(0);
        int before = Integer.parseInt(clip.getTotal_likes());
        assertEquals(String.valueOf(before + 1), api.doLike(token, clip.getCid()).execute().body().getTotal_likes());
        assertEquals(String.valueOf(before), api.doUnLike(token, clip.getCid()).execute().body().getTotal_likes());
    }

    @Test
    public void hashtagPageListsOnlyThatHashtag() throws Exception {
        ApiServicesKotlin api = new ApiServiceFactory().buildClipApi();
        String hashtag = api.getTrendingClips(new HashMap<>()).execute().body().getHits().get(0).getHashtag();
        ReaderClipsResponse page = api.getClipByHashtag("", hashtag, new HashMap<>()).execute().body();
        assertFalse(page.getHits().isEmpty());
        for (ReaderClips clip : page.getHits()) {
            assertEquals(hashtag, clip.getHashtag());
        }
    }

    @Test
    public void postingNeedsANicknameOnceCreated() throws Exception {
        ApiServicesKotlin clips = new ApiServiceFactory().buildClipApi();
        String token = signUp();
        ReaderClips shown = clips.getTrendingClips(new HashMap<>()).execute().body().getHits().get(0);
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", "clip.jpg",
                RequestBody.create(MediaType.get("image/*"), new byte[]{1, 2, 3}));
        AddClipMark refused = clips.addClipMark(token, text(""), text(shown.getMid()), text(shown.getIid()), text("1"),
                text("android"), text("clip"), text("dev1"), image, text("public"), text("#mine")).execute().body();
        assertNotEquals("Success", refused.getStatus());

        String nickname = "reader" + System.nanoTime();
        CreateNicknameProfileResponse created = new ApiServiceFactory().getUserMetaApi()
                .createNickNameWithoutBioAndImage(token, text(""), text("android"), text(nickname)).execute().body();
        assertEquals(nickname, created.getNickname());
        AddClipMark posted = clips.addClipMark(token, text(""), text(shown.getMid()), text(shown.getIid()), text("1"),
                text("android"), text("clip"), text("dev1"), image, text("public"), text("#mine")).execute().body();
        assertEquals("Success", posted.getStatus());
        assertEquals(1, clips.getClipsByNickName(nickname, new HashMap<>()).execute().body().getHits().size());
    }
}
