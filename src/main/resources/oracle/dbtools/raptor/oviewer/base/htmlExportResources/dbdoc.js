// Database documentation pages.
// $n(type): lists the objects of that type in the list frame and marks the type's link as current.
function $n(type) {
  top.ObjectListFrame.location.href = type + "/index.html";
  var links = document.getElementsByTagName("a");
  for (var i = 0; i < links.length; i++) {
    links[i].className = (links[i].id == type) ? "current" : "";
  }
}

// $d_Find(id, text, tag): shows only the elements of that tag inside element id whose text contains the text.
function $d_Find(id, text, tag) {
  var items = document.getElementById(id).getElementsByTagName(tag);
  var wanted = text.toLowerCase();
  for (var i = 0; i < items.length; i++) {
    var label = items[i].textContent || items[i].innerText;
    items[i].style.display = (label.toLowerCase().indexOf(wanted) >= 0) ? "" : "none";
  }
}
