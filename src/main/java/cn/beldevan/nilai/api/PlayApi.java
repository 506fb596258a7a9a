/*
 * Requests a play subject by ID from the same production or test host as NilaiApi, chosen by
 * SystemInfo.debug.
 */
package cn.beldevan.nilai.api;

import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.http.BaseApi;
import com.zenteno.core.display.SystemInfo;

public class PlayApi extends BaseApi {

    private static final String API_URL = "https://api.travelapp.example/rest";

    private static final String TEST_API_URL = "https://test.api.travelapp.example/rest";

    @Override
    protected String getBaseUrl() {
        return SystemInfo.debug ? TEST_API_URL : API_URL;
    }

    public ApiResponse getPlaySubject(final String subjectId) {
        // subjectId is concatenated as given, so a null becomes the text null.
        return get("/play/subject?subjectId=" + subjectId);
    }

}
