<a href="/user/web/event/BD_selectClturEventPfmc.do?q_evntSn=301"><img src="/thumb/301.png" alt="용인 가을 축제"></a>
<a href="/user/web/event/BD_selectClturEventPfmc.do?q_evntSn=302"><img src="/thumb/302.png" alt="용인 전통 공연"></a>
<a href="/user/web/notice.do">공지</a>
