<p class="event_title"><a href="#" onclick="fnView('901');" title="화성 뱃놀이 축제">화성 뱃놀이 축제</a></p>
<p class="event_title"><a href="#" onclick="fnView('902');" title="화성 음악회">화성 음악회</a></p>
