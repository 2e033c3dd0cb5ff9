// Shared by the portal pages: the app's bridge and the functions the app calls into a page.
var A = window.HIKVISION_PARK_LIB_ANDROID;
function el(id) { return document.getElementById(id); }
function param(name) {
  var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
  return m ? decodeURIComponent(m[1]) : '';
}
// A scanned coupon code: the pay page takes it.
function inputCode(code) { location.href = 'app_pay.html?coupon=' + encodeURIComponent(code); }
// Back key on the carport page, and on the pay page.
function wenBack() { location.href = 'app_index.html'; }
function getBack() { history.back(); }
