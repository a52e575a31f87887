/*
 * Once the base status check passes, wraps the whole reply object in a RankList; getRankList
 * returns null until parse succeeds.
 */
package com.torvolia.app.webservices;

import com.torvolia.app.model.RankList;

import org.json.JSONObject;

public class RankListResponse extends PuzzliResponse {

    private RankList rankList;

    public RankListResponse(JSONObject jsonResponse) {
        super(jsonResponse);
    }

    @Override
    public void parse() throws PuzzliClientException {
        super.parse();

        rankList = new RankList(jsonResponse);
    }

    public RankList getRankList() {
        return rankList;
    }
}
