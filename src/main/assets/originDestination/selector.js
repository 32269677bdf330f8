// Shared by the selector pages: they speak the bridge their activity registers as "injectedObject".
function send(code, callbackMethod, data) {
  var message = { code: code };
  if (callbackMethod) { message.callbackMethod = callbackMethod; }
  if (data) { message.data = data; }
  injectedObject.postMessage(JSON.stringify(message));
}

// The activity answers with javascript:callbackFromNative("<method>", "<json>").
function callbackFromNative(method, json) {
  window[method](JSON.parse(json));
}

function fillPassIcon(iconBase64, color) {
  document.getElementById('passIcon').src = 'data:image/png;base64,' + iconBase64;
  document.getElementById('passColor').style.background = color;
}

function fillSelect(id, items, valueOf, textOf) {
  var select = document.getElementById(id);
  select.innerHTML = '';
  for (var i = 0; i < items.length; i++) {
    var option = document.createElement('option');
    option.value = valueOf(items[i]);
    option.textContent = textOf(items[i]);
    select.appendChild(option);
  }
}
