// Shared by the app's pages: the functions native code calls show what they receive, and the
// buttons call the "native" bridge.
function show(name, value) {
  var line = document.createElement('div');
  line.textContent = name + ': ' + (typeof value === 'string' ? value : JSON.stringify(value));
  document.getElementById('log').appendChild(line);
}
function sendToken(token) { show('sendToken', token); }
function BaseInfo(user) { show('BaseInfo', user); }
function pushData(data) { show('pushData', data); }
function hangVideo(seconds) { show('hangVideo', seconds); }
function onStop() { show('onStop', ''); }
function onReStart() { show('onReStart', ''); }
function gotData(result) { show('gotData', result); }
function requestFailed() { show('requestFailed', ''); }

function signIn() {
  native.SetUserInfo(JSON.stringify({token: document.getElementById('token').value, name: 'Demo'}));
}
function getRequest() {
  native.GetRequest(JSON.stringify({url: document.getElementById('server').value, methodname: '',
    function: 'gotData', refunction: 'requestFailed'}));
}
function postRequest() {
  native.PostRequest(JSON.stringify({url: document.getElementById('server').value, methodname: '',
    postdata: {name: 'Demo'}, function: 'gotData', refunction: 'requestFailed'}));
}
// Without a title, url names the asset page and data goes to it; with one, data names the page and
// url goes to it.
function openPage(title) {
  native.PageAdjustment(JSON.stringify(title ? {title: title, url: 'from ' + document.title, data: 'html/sub/page'}
    : {title: '', url: 'html/sub/page', data: {from: document.title}}));
}
