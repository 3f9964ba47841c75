/*
 * Crawls event listings and detail pages from several city websites with jsoup. crawlData(City)
 * clears the two result lists, runs one list crawler on a worker thread and blocks until that
 * thread notifies it. Each list crawler adds a (thumbnail URL, detail URL) pair and a title at the
 * same index, so the two lists stay parallel. crawlDetailPage(url, City) uses the same hand-off
 * for one detail page: it builds an HTML fragment in htmlResult and a site address in baseUrl,
 * which callers read afterwards through getters. Crawl failures are printed and swallowed, so
 * callers see fewer or no entries, or a null htmlResult, rather than an exception.
 */
package com.melnovik.yonginevent;

import com.melnovik.yonginevent.common.City;
import com.melnovik.yonginevent.common.SSLConnect;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/*
This class crawls the event webpages of several cities.
It parses each webpage to find a thumbnail and detail webpage link on it, and extracts it.
 */

public class WebpageCrawler {

    // eventImageDetailList holds the each thumbnail images and their webpage link.
    private ArrayList<AbstractMap.SimpleEntry<String, String>> eventImageDetailList = new ArrayList<>();
    /**
     * Parallel to eventImageDetailList: the title at index i belongs to the entry at index i,
     * because each crawler adds to both lists in the same step.
     */
    private ArrayList<String> titleList = new ArrayList<>();

    /**
     * Scratch lists for the GGCF crawl. The four page methods append to them in call order, and
     * crawlDataGGCF pairs them by index, so the i-th thumbnail is matched with the i-th info
     * block.
     */
    private Elements tempThumbnailList = new Elements();
    private Elements tempInfoList = new Elements();

    /**
     * htmlResult and baseUrl are set only when a detail crawl succeeds. After a failure or an
     * unmatched city htmlResult is null, and baseUrl keeps the value from the previous call.
     */
    private String htmlResult;
    private String baseUrl;

    /**
     * Its postHttps call runs before each of the four GGCF list requests, with 1000 as both of its
     * numeric arguments.
     */
    private SSLConnect ssl = new SSLConnect();

    /**
     * Appends the thumbnail and info blocks of the first exhibition-list-wrap on the ongoing
     * exhibit page. If the page has no such wrapper, first() returns null and the next call
     * throws. The catch prints the error and this page adds nothing, while the other GGCF pages
     * still run.
     */
    private void GGCFExhibit(){
        try {
            final String uriEx = "https://www.ggcf.kr/archives/calendar/ggcf-exhibit?ptype=exhibit&ongoing=1";
            ssl.postHttps(uriEx, 1000, 1000);

            //Connect to the website and get the html
            Document doc = Jsoup.connect(uriEx).get();
            //Get the <div class="exhibition-list-wrap"> and get the <div class="thumbnail"> contents from it
            Elements thumbList = doc.getElementsByClass("exhibition-list-wrap").first().getElementsByClass("thumbnail");
            // Both lists come from the same wrapper, so their orders line up only as far as the
            // page gives each thumbnail exactly one info block.
            Elements infoList = doc.getElementsByClass("exhibition-list-wrap").first().getElementsByClass("info");
            // Both scratch lists are appended only after both selections have succeeded, so a
            // failed selection adds to neither list.
            tempThumbnailList.addAll(thumbList);
            tempInfoList.addAll(infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as GGCFExhibit for the ongoing education-event page; its items follow the exhibit
     * items in the scratch lists.
     */
    private void GGCFEduEvent() {
        try {
            final String uriEdu = "https://www.ggcf.kr/archives/calendar/eduevent?ptype=education&ongoing=1";
            ssl.postHttps(uriEdu, 1000, 1000);
            //Connect to the website and get the html
            Document doc = Jsoup.connect(uriEdu).get();
            //Get the <div class="exhibition-list-wrap"> and get the <div class="thumbnail"> contents from it
            Elements thumbList = doc.getElementsByClass("exhibition-list-wrap").first().getElementsByClass("thumbnail");
            Elements infoList = doc.getElementsByClass("exhibition-list-wrap").first().getElementsByClass("info");

            tempThumbnailList.addAll(thumbList);
            tempInfoList.addAll(infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps for the cultural-events exhibition page, the third source in call order.
     */
    private void GGCFCultureExhibit() {
        try {
            final String uriCEx = "https://www.ggcf.kr/cultural-events/exhibition?ongoing=1";
            ssl.postHttps(uriCEx, 1000, 1000);
            //Connect to the website and get the html
            Document doc = Jsoup.connect(uriCEx).get();
            //Get the <div class="exhibition-list-wrap"> and get the <div class="thumbnail"> contents from it
            Elements thumbList = doc.getElementsByClass("exhibition-list-wrap").first().getElementsByClass("thumbnail");
            Elements infoList = doc.getElementsByClass("exhibition-list-wrap").first().getElementsByClass("info");

            tempThumbnailList.addAll(thumbList);
            tempInfoList.addAll(infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps for the cultural-events education page, the fourth and last source in call order.
     */
    private void GGCFCultureEducation() {
        try {
            final String uriCEdu = "https://www.ggcf.kr/cultural-events/education?ongoing=1";
            ssl.postHttps(uriCEdu, 1000, 1000);
            //Connect to the website and get the html
            Document doc = Jsoup.connect(uriCEdu).get();
            //Get the <div class="exhibition-list-wrap"> and get the <div class="thumbnail"> contents from it
            Elements thumbList = doc.getElementsByClass("exhibition-list-wrap").first().getElementsByClass("thumbnail");
            Elements infoList = doc.getElementsByClass("exhibition-list-wrap").first().getElementsByClass("info");

            tempThumbnailList.addAll(thumbList);
            tempInfoList.addAll(infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //This method extract data from webpage (combination of pages)
    //and modifies this class's member variables - "eventImageDetailList" and "titleList"
    private void crawlDataGGCF() {

        // Clearing first stops items from an earlier GGCF crawl from being paired again. The
        // result lists themselves are cleared by crawlData, not here.
        tempThumbnailList.clear();
        tempInfoList.clear();

        // This call order fixes the order of the combined items: exhibits, education events,
        // cultural exhibitions, then cultural education.
        GGCFExhibit();
        GGCFEduEvent();
        GGCFCultureExhibit();
        GGCFCultureEducation();

        try {
            // Loops over the thumbnails and reads the info at the same index. If tempInfoList is
            // shorter, get throws, the catch below ends the whole loop, and entries added before
            // that point stay in the lists.
            for (int i = 0; i < tempThumbnailList.size(); i++) {
                Element tempThumbnail = tempThumbnailList.get(i);
                Element tempInfo = tempInfoList.get(i);

                // selectFirst returns null when a thumbnail has no link or image, so the call
                // throws here and ends the loop the same way.
                String imageDetailUrl = tempThumbnail.selectFirst("a[href]").attr("href");
                String imageThumbnailUrl = tempThumbnail.selectFirst("img").attr("src");
                // The image's alt text serves as the event title.
                String title = tempThumbnail.selectFirst("img").attr("alt");

                // Skip events whose last span says they are closed ("마감")
                Element ddayInfo = tempInfo.getElementsByTag("span").last();

                // An info block with no span gives null, and such an event is kept.
                if (ddayInfo != null && ddayInfo.text().equals("마감"))
                    continue;

                // The key is the thumbnail image URL and the value is the detail page URL, the
                // same order the other crawlers use.
                AbstractMap.SimpleEntry<String, String> imageDetailEntry = new AbstractMap.SimpleEntry<>(imageThumbnailUrl, imageDetailUrl);
                eventImageDetailList.add(imageDetailEntry);
                titleList.add(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Connect to the website and get the html
    private void crawlDataSeongnam() {
        //값이 2개(썸네일 이미지: 이미지 디테일 페이지 url)인 eventImageDetailEntry를 생성
        //values of this Entry is image url and its detail page url
        try {
            // Reads ongoing Seongnam entries from a single list page; a network or parse failure
            // throws before the loop and adds nothing.
            Document doc = Jsoup.connect("https://www.seongnam.go.kr/city/1000053/30003/bbsList.do?currentPage=0&searchIngState=I").get();
            for (Element box : doc.getElementsByClass("thumbBox")) {

                // Takes the first link in the box. A box with no link makes imgRef null, so the
                // next line throws and the catch ends the loop.
                Element imgRef = box.select("a[href]").first();
                String imageRef = imgRef.attr("href");
                // Removes every run of non-digits and joins the digits that remain, e.g. "a12b3"
                // becomes "123". This number is used as the idx of the detail URL.
                String imageIndex = imageRef.replaceAll("\\D+", "");

                // The link's first child element is read as the image; if the link has no child
                // element, img is null and the next line throws.
                Element img = imgRef.children().first();

                String imageTitle = img.attr("alt");
                // abs:src resolves the src against the page URL and gives an empty string when
                // there is no src.
                String imageSrc = img.attr("abs:src");

                // Skip entries without a title or an image
                if (imageTitle.isEmpty() || imageSrc.isEmpty())
                    continue;

                // The detail URL is built from the extracted digits rather than taken from the
                // href.
                String detailUrl = "https://www.seongnam.go.kr/city/1000053/30003/bbsView.do?idx=" + imageIndex;

                AbstractMap.SimpleEntry<String, String> imageDetailEntry = new AbstractMap.SimpleEntry<>(imageSrc, detailUrl);
                eventImageDetailList.add(imageDetailEntry);
                titleList.add(imageTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void crawlDataYongin() {

        try {
            // Requests 30 rows per page and scans every link on the page, not only links inside
            // the list area.
            Document doc = Jsoup.connect("https://www.yongin.go.kr/user/web/event/BD_selectClturEventPfmcList.do?q_rowPerPage=30").get();
            Elements link = doc.select("a[href]");

            for (Element l : link) {
                // abs:href turns relative links into absolute ones so the prefix test below can
                // match them.
                String imageRef = l.attr("abs:href");
                String urlStart = "https://www.yongin.go.kr/user/web/event/BD_selectClturEventPfmc.do?";
                // Only links to the event detail view are kept, and their absolute href is used
                // unchanged as the detail URL.
                if (!imageRef.contains(urlStart))
                    continue;

                // Child nodes include text nodes, and attr on a text node gives an empty string,
                // so only children with a src produce entries. A link with several images yields
                // several entries that share one detail URL.
                List<Node> imgNodes = l.childNodes();

                for (int i = 0; i < imgNodes.size(); i++) {
                    Node node = imgNodes.get(i);
                    String imgSrc = node.attr("src");
                    String imgTitle = node.attr("alt");

                    if (imgSrc.length() > 0) {
                        // The src is treated as a root-relative path, and the host is put in front
                        // of it.
                        String imgRef_full = "https://www.yongin.go.kr" + imgSrc;
                        AbstractMap.SimpleEntry<String, String> imageDetailEntry = new AbstractMap.SimpleEntry<>(imgRef_full, imageRef);
                        eventImageDetailList.add(imageDetailEntry);
                        // The alt text may be empty; an empty title is still added.
                        titleList.add(imgTitle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void crawlDataSuwon() {
        //값이 2개(썸네일 이미지: 이미지 디테일 페이지 url)인 eventImageDetailEntry를 생성
        //values of this Entry is image url and its detail page url

        try {
            // Requests 50 rows on a single page.
            Document doc = Jsoup.connect("https://www.suwon.go.kr/culture/ingCultureList.do?q_rowPerPage=50").get();

            Elements imgThumbBox = doc.getElementsByClass("list_result_img");
            // Images and titles come from two separate class lists and are matched by position
            // through countIndex.
            Elements imgTitleBox = doc.getElementsByClass("list_result_st");
            Iterator<Element> boxIterator = imgThumbBox.iterator();
            int countIndex = 0;

            while (boxIterator.hasNext()) {
                Element link = boxIterator.next().select("a[href]").first();
                // The digits of the onclick handler, joined together, form the detail id. A
                // missing onclick gives an empty string, because jsoup's attr returns "" for an
                // absent attribute.
                String imageIndex = link.attr("onclick").replaceAll("\\D+", ""); // This is a imageIndex
                // childNode(0) throws when the link has no children, which ends the loop through
                // the catch.
                Node img = link.childNode(0);

                // Skip entries without an index
                if(imageIndex != null && !imageIndex.isEmpty()) {

                    if (img != null) {
                        String imgUrl = img.attr("src"); // This is a thumbnailUrl
                        // Assumes the title list has at least as many items as the image list;
                        // otherwise get throws and the loop stops.
                        String imageTitle = imgTitleBox.get(countIndex).text();

                        // Skip entries without an image or a title
                        if (!imgUrl.isEmpty() && !imageTitle.isEmpty()) {
                            // The detail URL uses http, while the thumbnail URL below uses https.
                            String detailUrl = "http://www.suwon.go.kr/culture/ingCultureView.do?ctrSeqNo=" + imageIndex;

                            String fullUrl = "https://www.suwon.go.kr" + imgUrl;
                            AbstractMap.SimpleEntry<String, String> imageDetailEntry = new AbstractMap.SimpleEntry<>(fullUrl, detailUrl);
                            eventImageDetailList.add(imageDetailEntry);
                            titleList.add(imageTitle);
                        }
                    }
                }
                // Incremented on every pass, skipped entries included, so countIndex stays equal
                // to the position in imgThumbBox and the titles stay aligned.
                countIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void crawlDataBucheon() {
        //값이 2개(썸네일 이미지: 이미지 디테일 페이지 url)인 eventImageDetailEntry를 생성
        //values of this Entry is image url and its detail page url

        try {
            // Builds a search window from 15 days before today to 15 days after, 31 days in all
            // counting today. Calendar.add carries the dates across month and year ends.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();

            Calendar cal = Calendar.getInstance(); // Start date
            Calendar cal2 = Calendar.getInstance(); // Last date

            cal.setTime(date);
            cal2.setTime(date);

            cal.add(Calendar.DATE, -15);
            cal2.add(Calendar.DATE, 15);

            String sDate = mSimpleDateFormat.format(cal.getTime());
            String lDate = mSimpleDateFormat.format(cal2.getTime());

            // The format arguments go end date first, then start date, matching the order of the
            // searchenddate and searchstartdate placeholders.
            String fullURL = String.format("https://www.bucheon.go.kr/site/program/board/scheduleboard/list?boardtypeid=27018&menuid=148004006001&pagesize=30&searchenddate=%s&searchstartdate=%s&currentpage=1", lDate, sDate);
            Document doc = Jsoup.connect(fullURL).get();

            // Each td-lf cell is read as one event row.
            Elements box = doc.getElementsByClass("td-lf");

            for(Element b : box) {
                // The first link in the cell gives the detail URL, made absolute. A cell without a
                // link throws here and ends the loop.
                String detailUrl = b.select("a[href]").first().attr("abs:href");
                // The whole text of the cell becomes the title.
                String imageTitle = b.text();

                // This list page provides no thumbnail, so the key is an empty string.
                String imgUrl = "";

                AbstractMap.SimpleEntry<String, String> imageDetailEntry = new AbstractMap.SimpleEntry<>(imgUrl, detailUrl);
                eventImageDetailList.add(imageDetailEntry);
                titleList.add(imageTitle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void crawlDataHwaseong() {
        //값이 2개(이미지 디테일 페이지 url)인 eventImageDetailEntry를 생성
        //values of this Entry is detail page url

        try {
            // The list of the current year and month.
            Calendar now = Calendar.getInstance();
            // Requests the current year and month. Calendar.MONTH counts from 0, so one is added,
            // and %02d pads the result; e.g. month index 2 gives 3, which is written as "03".
            String fullURL = String.format("http://www.hscity.go.kr/www/user/eventCldr/BD_selectEventCldrList.do?q_year=%d&q_month=%02d&q_type=L&q_eventSeCodes=&q_eventAreaCodes=&q_sn=&eventSeAll=&q_mngtInsttCode=&q_partcptTrgetCode=&q_ctCode=&areaAll=&q_term=&q_searchVal=&q_currPage=1&q_sortName=&q_sortOrder=", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);

            Document doc = Jsoup.connect(fullURL).get();
            Elements box = doc.getElementsByClass("event_title");

            for(Element b : box) {
                Element eleA = b.select("a[href]").first();

                // The onclick handler carries the event id between single quotes.
                String tempUrl = eleA.attr("onclick");
                String imgTitle = eleA.attr("title");

                String imgUrl = "";
                // Splitting on single quotes puts the text between the first and second quote at
                // index 1, e.g. fn('42') gives 42. Without a quote the index is out of range, and
                // the loop stops through the catch.
                String detailImgUrl = "http://www.hscity.go.kr/www/user/eventCldr/BD_selectEventCldr.do?q_sn=" + tempUrl.split("'")[1];

                AbstractMap.SimpleEntry<String, String> imageDetailEntry = new AbstractMap.SimpleEntry<>(imgUrl, detailImgUrl);
                eventImageDetailList.add(imageDetailEntry);
                titleList.add(imgTitle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Getter Method for the eventImageDetailList
    public ArrayList<AbstractMap.SimpleEntry<String, String>> getImageDetailList() {
        // Returns the live field, not a copy. The next crawlData call clears it in place, so a
        // caller holding the list sees that change.
        return eventImageDetailList;
    }


    // Getter method for the titleList
    public ArrayList<String> getTitleList() {
        // Returns the live titleList, which is parallel by index to the list from
        // getImageDetailList.
        return titleList;
    }

    /*
    This method creates a thread to run the selected city's crawl method in background and waits for it to finish.
     */
    public void crawlData(City selectedCity) {
        // Both lists are cleared before the worker starts, so entries from a previous crawl do not
        // remain.
        this.eventImageDetailList.clear();
        this.titleList.clear();
        // A final copy of the city that the anonymous thread can read.
        final City selectedCityForThread = selectedCity;
        //Crawl the Site in a background Thread

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Inside run, this is the Thread object itself, the same monitor the caller locks
                // below, so this notify wakes the caller's wait.
                synchronized (this) {
                    // A city that matches no branch, including null, runs no crawler and leaves
                    // both lists empty.
                    if (selectedCityForThread == City.GGCF)
                        crawlDataGGCF();
                    else if (selectedCityForThread == City.Seongnam)
                        crawlDataSeongnam();
                    else if (selectedCityForThread == City.Yongin)
                        crawlDataYongin();
                    else if (selectedCityForThread == City.Suwon)
                        crawlDataSuwon();
                    else if (selectedCityForThread == City.Bucheon)
                        crawlDataBucheon();
                    else if (selectedCityForThread == City.Hwaseong)
                        crawlDataHwaseong();
                    // The list crawlers catch their own exceptions, so notify is also reached
                    // after a failed crawl.
                    notify();
                }
            }
        };

        //Run the thread to crawl the data - then wait for it to finish.
        // The network work runs on the worker thread, but the caller blocks here until it ends.
        // The method behaves as a synchronous call.
        synchronized (thread) {
            // Started while the caller holds the monitor, so the worker's notify can't come
            // before the caller waits.
            thread.start();
            try {
                // wait releases the monitor, which lets the worker enter its synchronized block.
                // The caller resumes after the worker's notify and then leaves its own block.
                thread.wait();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    /**
     * Keeps the common-view-wrap section of a GGCF detail page, puts the fixed script tags of
     * ggcfCSS in front of it and wraps both in one div. Any failure, including a page without that
     * section, propagates to crawlDetailPage before htmlResult or baseUrl are set.
     */
    private void crawlDetailPageGGCF(String urlString) throws Exception {

        String ggcfCSS = "<script var ggcf_stylesheet_url = \"https://www.ggcf.kr/wp-content/themes/ggcf-default-office-2017\" var content_width = 685></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/greensock-v12-js/src/minified/TweenMax.min.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/greensock-v12-js/src/minified/plugins/CSSPlugin.min.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/jquery.js?ver=1.11.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/jquery-migrate.min.js?ver=1.2.1'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/jquery.placeholder.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/jquery.nailthumb.1.1.min.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/jquery.easing.1.3.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/jquery.browser.min.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/jquery.cookie.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/core.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/datepicker.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/jquery.ui.datepicker-ko.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/widget.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/mouse.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/slider.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/jquery-ui-timepicker-addon.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/resizable.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/draggable.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/button.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/position.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/ui/dialog.min.js?ver=1.11.4'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/jquery.ui.touch-punch.js?ver=0.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/plugins/CL230KO-calendar/resource/jquery.formatDateTime.min.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/plugins/CL230KO-calendar/resource/jquery.tmpl.min.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-includes/js/jquery/jquery.form.min.js?ver=3.37.0'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default-office-2017/js/swiper.min.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default-office-2017/js/swiper.jquery.min.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/dropdown.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default/js/ImageLoader-global.js?ver=4.2.2'></script>\n" +
                "<script type='text/javascript' src='https://www.ggcf.kr/wp-content/themes/ggcf-default-office-2017/js/ggcf2017-gnb.js?ver=4.2.2'></script>";

        Document doc = Jsoup.connect(urlString).get();
        // first() gives null when the section is missing, and html() then throws.
        String temp = doc.getElementsByClass("common-view-wrap").first().html();

        htmlResult = ggcfCSS + temp;
        htmlResult = "<div>" + htmlResult.replace("http://", "https://") + "</div>";
        baseUrl = "https://www.ggcf.kr";
    }
    /**
     * Combines the content section of a Seongnam detail page with one image tag built from its
     * attachments, all inside a div.
     */
    private void crawlDetailPageSeongnam(String urlString) throws Exception{

        Document doc = Jsoup.connect(urlString).get();
        Element body = doc.getElementsByClass("content").first();
        String temp1 = body.html();

        // Attachment entries are scanned for names containing jpg, png or gif; the check is
        // case-sensitive.
        Elements imgTemp = doc.getElementsByClass("attachfile");
        String imgHtml = "";

        if(imgTemp != null) {

            for (int i = 0; i < imgTemp.size(); i++) {
                String imgName = imgTemp.get(i).text();
                if (imgName.contains("jpg") || imgName.contains("png") || imgName.contains("gif")) {

                    String imgIndexTemp = imgTemp.get(i).select("a[href]").first().attr("onclick");
                    // Takes the second comma-separated piece of the onclick handler and strips the
                    // single quotes, e.g. fn('1','x.jpg','2') gives x.jpg. The result becomes the
                    // file name under the board's attach path.
                    String imgLoc = imgIndexTemp.split(",")[1].replace("'", "");

                    String temp = "https://www.seongnam.go.kr/attach/bbs/30003/" + imgLoc;

                    // The tag is assigned, not appended, so when several attachments qualify only
                    // the last one is shown. With no match, imgHtml stays empty.
                    imgHtml = "<image src=" + temp + " align=\"center\">";
                }
            }
        }

        htmlResult = "<div>" + imgHtml + temp1 + "</div>";
        baseUrl = "https://www.seongnam.go.kr";
    }
    /**
     * Keeps the tview_desc section of a Yongin detail page, cuts one block out of it, and stores
     * the result without an outer div.
     */
    private void crawlDetailPageYongin(String urlString) throws Exception{
        Document doc = Jsoup.connect(urlString).get();
        Element body = doc.getElementsByClass("tview_desc").first();
        String fullHtml = body.html();

        String compareHtml = "<div style=\"padding:5px;\">";
        // indexOf gives -1 when the padding div is absent and 0 when the section starts with it;
        // in both cases nothing is cut.
        int len = fullHtml.indexOf(compareHtml);
        // Cut out the part between the padding div and the boxstyle01 div
        if (len > 0) {
            String temp1 = fullHtml.substring(0, len);
            compareHtml = "<div class=\"boxstyle01\"> ";
            // If boxstyle01 is absent, len is -1, so substring(-2) throws and htmlResult stays
            // null.
            len = fullHtml.indexOf(compareHtml);
            // Keeps the text before the padding div and resumes one character before the
            // boxstyle01 div. For example, with the padding div at 10 and boxstyle01 at 50,
            // characters 0 to 9 are kept, then everything from 49 onward.
            fullHtml = temp1 + fullHtml.substring(len - 1);
        }

        htmlResult = fullHtml;

        baseUrl = "https://www.yongin.go.kr";
    }
    /**
     * Wraps the detailbox section of a Suwon page in a div; a page without that section makes
     * html() throw on null.
     */
    private void crawlDetailPageSuwon(String urlString) throws Exception {
        Document doc = Jsoup.connect(urlString).get();
        Element body = doc.getElementsByClass("detailbox").first();
        String temp = body.html();
        htmlResult = "<div>" + temp + "</div>";

        baseUrl = "https://www.suwon.go.kr";
    }
    /**
     * Removes layout parts from a Bucheon board form, puts fixed script and stylesheet tags in
     * front, and wraps the result in a div.
     */
    private void crawlDetailPageBucheon(String urlString) throws Exception {
        Document doc = Jsoup.connect(urlString).get();
        // getElementById gives null when boardForm is missing, and the next line then throws.
        Element body = doc.getElementById("boardForm");

        // Delete unnecessary content on html
        body.getElementsByClass("m-top60").remove();
        body.getElementsByClass("m-top20").remove();

        // Remove the first element whose class name contains "codeView"
        for(Element e : body.getAllElements()) {
            if (e.className().contains("codeView")) {
                e.remove();
                break;
            }
        }

        // These paths are root-relative, so they point at the site only when resolved against a
        // base such as baseUrl.
        String bucheonCSS = "<script type=\"text/javascript\" src=\"/inc/web148/js/jquery-1.11.3.min.js\"></script>\n" +
                "<script type=\"text/javascript\" src=\"/inc/web148/js/layout.js\"></script>\n" +
                "<script type=\"text/javascript\" src=\"/inc/web148/js/select.js\"></script>\n" +
                "<script type=\"text/javascript\" src=\"/inc/web148/js/script.js\"></script>\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/inc/web148/css/layout.css\" />\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/inc/web148/css/sub.css\" />\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/inc/web148/css/table.css\" />\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/inc/web148/css/respon.css\" />\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/inc/web148/css/placeholder.css\" />\n";

        // Rewrites every http: in the page content to https:. The prepended tags are added
        // afterwards, so the rewrite does not touch them.
        String temp = body.html().replace("http:", "https:");
        htmlResult = bucheonCSS + temp;

        htmlResult = "<div>" + htmlResult + "</div>";

        baseUrl = "https://www.bucheon.go.kr";
    }
    /**
     * Keeps the first event view block of a Hwaseong page with its button list, paging and one
     * more block removed, puts fixed head tags in front, and wraps the result in a div.
     */
    private void crawlDetailPageHwaseong(String urlString) throws Exception {
        Document doc = Jsoup.connect(urlString).get();
        Elements bodies = doc.getElementsByClass("board_view event_view");
        // first() is null when no block matched, so this line then throws before htmlResult is
        // set.
        bodies.first().getElementsByClass("list_btn").remove();
        bodies.first().getElementsByClass("ggnuri mt_59").remove();
        bodies.first().getElementsByClass("view_paging").remove();
        String hwasungCss = "<meta charset=\"utf-8\">\n" +
                "    <meta name=\"format-detection\" content=\"telephone=no\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0\">\n" +
                "    <link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/www/css/reset.css\">\n" +
                "                        <link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/www/css/master.css\">\n" +
                "                        <link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/www/css/focus_chk.css\">\n" +
                "                        <link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/www/css/board.css\">" +
                "                                                \n" +
                "                        <!-- <link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/openworks4/css/openworks4-custom.css\"> -->\n" +
                "    <script type=\"text/javascript\">var CTX_PATH=\"\";</script>\n" +
                "                        <!-- jquery core -->\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/www/js/lib/jquery-1.12.4.min.js\"></script>\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/libs/jquery-ui-1.11.3.custom/jquery-ui.min.js\"></script>\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/www/js/lib/jquery.bxslider.min.js\"></script>\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/www/js/master.js\"></script>\n" +
                "\n" +
                "                        <!-- 설정 동기화 -->\n" +
                "                        <script type=\"text/javascript\" src=\"/component/js/ND_globalConfig.do\"></script>\n" +
                "                        <script type=\"text/javascript\" src=\"/component/js/ND_massageConfig.do\"></script>\n" +
                "\n" +
                "                        <!-- Openworks 공통 메소드 -->\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/openworks4/js/openworks.global.js\"></script>\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/openworks4/js/openworks.message.js\"></script>\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/openworks4/js/openworks.initialize.js\"></script>\n" +
                "\n" +
                "                        <!-- SNS/url복사/프린트 -->\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/common/js/snsCopyPrint.js\"></script>\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/common/js/jquery.mb.browser.min.js\"></script>\n" +
                "                        <script type=\"text/javascript\" src=\"/resources/common/js/jquery.printElement.min.js\"></script>\n" +
                "    \n" +
                "    <script type=\"text/javascript\" src=\"/resources/libs/form-3.51.0/jquery.form.js\"></script>\n" +
                "    \n" +
                "    <link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/www/css/organ.css\">\n" +
                "    <script src=\"/resources/www/js/cookie.js\" type=\"text/javascript\" ></script>\n" +
                "    <script src=\"/resources/www/js/weather.js\" type=\"text/javascript\" ></script>\n" +
                "    <link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/www/css/add_181214.css\">\n" +
                "    <link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/www/css/add_190529.css\"><!-- 행사축제 css 추가 20190529 -->\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/www/css/add_190702.css\">\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/resources/www/css/add_190926.css\"><!--20190926 css 추가-->\n" +
                "    <script type='text/javascript' src='/resources/www/js/csli_tran_call.js'></script>\n" +
                "    \n" +
                "<script type=\"text/javascript\">\n" +
                "    var CTX_PATH=\"\";\n" +
                "</script>\n" +
                "\n" +
                "\n" +
                "\n" +
                "<script type=\"text/javascript\" src=\"/resources/openworks4/js/openworks.form.js\"></script>\n" +
                "    <script type=\"text/javascript\" src=\"/resources/openworks4/js/openworks.ui.js\"></script>";
        String temp = bodies.first().html();
        htmlResult = hwasungCss + temp;

        htmlResult = "<div>" + htmlResult + "</div>";

        // Unlike the other detail crawlers, this base includes a path and uses http.
        baseUrl = "http://www.hscity.go.kr/www/index.do";
    }

    public String getHtmlResult() {
        // Null until a detail crawl succeeds, and reset to null at the start of each
        // crawlDetailPage call.
        return htmlResult;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Runs the detail crawler for the given city on a worker thread and blocks until it finishes,
     * with the same monitor hand-off as crawlData.
     */
    public void crawlDetailPage(String url, City selectedCity) {
        // Cleared first so that a failed or unmatched crawl leaves null instead of the previous
        // page's HTML.
        htmlResult = null;

        final City selectedCityForThread = selectedCity;
        //Crawl the Site in a background Thread

        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        // url is the effectively final parameter, captured by the anonymous class.
                        if (selectedCityForThread == City.GGCF)
                            crawlDetailPageGGCF(url);
                        else if (selectedCityForThread == City.Seongnam)
                            crawlDetailPageSeongnam(url);
                        else if (selectedCityForThread == City.Yongin)
                            crawlDetailPageYongin(url);
                        else if (selectedCityForThread == City.Suwon)
                            crawlDetailPageSuwon(url);
                        else if (selectedCityForThread == City.Bucheon)
                            crawlDetailPageBucheon(url);
                        else if (selectedCityForThread == City.Hwaseong)
                            crawlDetailPageHwaseong(url);
                    } catch (Exception e1) {
                        // Detail crawlers throw instead of catching, so a failure lands here and
                        // htmlResult keeps the null set above.
                        e1.printStackTrace();
                    }
                    // Reached after success and after a caught exception, so the waiting caller is
                    // released in both cases.
                    notify();
                }
            }
        };

        //Run the thread to crawl the data - then wait for it to finish.
        synchronized (thread) {
            thread.start();
            try {
                // Returns after the worker's notify; htmlResult and baseUrl are then read through
                // the getters.
                thread.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
