<div class="list_result_img"><a href="#" onclick="fnView('701')"><img src="/thumb/701.png"></a></div><p class="list_result_st">수원 화성 문화제</p>
<div class="list_result_img"><a href="#" onclick="fnView()"><img src="/thumb/701.png"></a></div><p class="list_result_st">번호 없는 행사</p>
<div class="list_result_img"><a href="#" onclick="fnView('702')"><img src="/thumb/702.png"></a></div><p class="list_result_st">수원 야간 공연</p>
