/*
 * Crawls each city with WebpageCrawler as plain JUnit, with no Robolectric runner, and compares
 * every event as one line of title, thumbnail and detail link. crawl reads the lists only after
 * crawlData returns, so the comparison assumes crawlData has filled them by then, with the title
 * list aligned to the image-detail pairs index for index.
 */
package com.melnovik.yonginevent;

import static org.junit.Assert.assertEquals;

import com.melnovik.yonginevent.common.City;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebpageCrawlerTest {

    /** Each event as "title | thumbnail | detail link". */
    static List<String> crawl(City city) {
        WebpageCrawler crawler = new WebpageCrawler();
        crawler.crawlData(city);
        List<String> events = new ArrayList<>();
        // The count comes from the image-detail list, so a title list shorter than it throws
        // IndexOutOfBoundsException; each pair's key is the thumbnail and its value the detail
        // link.
        for (int i = 0; i < crawler.getImageDetailList().size(); i++)
            events.add(crawler.getTitleList().get(i) + " | " + crawler.getImageDetailList().get(i).getKey()
                    + " | " + crawler.getImageDetailList().get(i).getValue());
        return events;
    }

    @Test
    public void ggcfJoinsItsFourPagesAndSkipsClosedEvents() {
        // Four events collected from GGCF's four list pages in this order, with closed events left
        // out.
        assertEquals(Arrays.asList(
                "경기 현대미술전 | https://www.ggcf.kr/img/11.png | https://www.ggcf.kr/archives/exhibit/11",
                "어린이 미술 교실 | https://www.ggcf.kr/img/12.png | https://www.ggcf.kr/archives/exhibit/12",
                "경기 사진展 | https://www.ggcf.kr/img/13.png | https://www.ggcf.kr/archives/exhibit/13",
                "도자기 체험 | https://www.ggcf.kr/img/14.png | https://www.ggcf.kr/archives/exhibit/14"), crawl(City.GGCF));
    }

    @Test
    public void seongnamBuildsDetailLinksFromTheIndexAndSkipsEventsWithoutImage() {
        // Only events that have an image remain, each detail link built from the index idx.
        assertEquals(Arrays.asList(
                "성남 봄 음악회 | https://www.seongnam.go.kr/thumb/501.png | https://www.seongnam.go.kr/city/1000053/30003/bbsView.do?idx=501",
                "성남 사진전 | https://www.seongnam.go.kr/thumb/502.png | https://www.seongnam.go.kr/city/1000053/30003/bbsView.do?idx=502"),
                crawl(City.Seongnam));
    }

    @Test
    public void yonginKeepsOnlyEventDetailLinks() {
        // Links other than event detail pages are dropped, leaving two events.
        String detail = "https://www.yongin.go.kr/user/web/event/BD_selectClturEventPfmc.do?q_evntSn=";
        assertEquals(Arrays.asList(
                "용인 가을 축제 | https://www.yongin.go.kr/thumb/301.png | " + detail + "301",
                "용인 전통 공연 | https://www.yongin.go.kr/thumb/302.png | " + detail + "302"), crawl(City.Yongin));
    }

    @Test
    public void suwonKeepsTitlesAlignedPastABoxWithoutIndex() {
        // Detail links stay on http while thumbnails use https; titles must still line up past a
        // box without an index.
        String detail = "http://www.suwon.go.kr/culture/ingCultureView.do?ctrSeqNo=";
        assertEquals(Arrays.asList(
                "수원 화성 문화제 | https://www.suwon.go.kr/thumb/701.png | " + detail + "701",
                "수원 야간 공연 | https://www.suwon.go.kr/thumb/702.png | " + detail + "702"), crawl(City.Suwon));
    }

    @Test
    public void bucheonAndHwaseongGiveTextOnlyEvents() {
        // Text-only events have an empty thumbnail, which leaves two spaces between the bars.
        String bucheon = "https://www.bucheon.go.kr/site/program/board/scheduleboard/view?id=";
        assertEquals(Arrays.asList("부천 영화제 |  | " + bucheon + "801", "부천 만화 축제 |  | " + bucheon + "802"),
                crawl(City.Bucheon));
        String hwaseong = "http://www.hscity.go.kr/www/user/eventCldr/BD_selectEventCldr.do?q_sn=";
        assertEquals(Arrays.asList("화성 뱃놀이 축제 |  | " + hwaseong + "901", "화성 음악회 |  | " + hwaseong + "902"),
                crawl(City.Hwaseong));
    }
}
