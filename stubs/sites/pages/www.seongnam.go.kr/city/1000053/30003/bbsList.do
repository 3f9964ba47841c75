<div class="thumbBox"><a href="javascript:fnView('501');"><img src="/thumb/501.png" alt="성남 봄 음악회"></a></div>
<div class="thumbBox"><a href="javascript:fnView('502');"><img src="/thumb/502.png" alt="성남 사진전"></a></div>
<div class="thumbBox"><a href="javascript:fnView('503');"><img alt="그림 없는 행사"></a></div>
