// Tabs and child reports of an exported report page: the page shows one master report, and below
// it the child report of the selected child tab for the selected master row.
var report_currentRow = {};
var report_currentTab = {};

function report_elements(parent)
{
  var list = [];
  for (var n = parent.firstChild; n != null; n = n.nextSibling)
  {
    if (n.nodeType == 1)
    {
      list.push(n);
    }
  }
  return list;
}

function report_selectTab(tab, currentClass, otherClass)
{
  var tabs = report_elements(tab.parentNode);
  for (var i = 0; i < tabs.length; i++)
  {
    tabs[i].className = (tabs[i] == tab) ? currentClass : otherClass;
  }
}

function report_masterIndex(el)
{
  while (el != null && !(el.id && el.id.indexOf("Master.") == 0))
  {
    el = el.parentNode;
  }
  return el != null ? parseInt(el.id.substring("Master.".length)) : 0;
}

function report_showChild(master)
{
  var row = report_currentRow[master] || 0;
  var tab = report_currentTab[master] || 0;
  for (var t = 0; document.getElementById("Child." + t + ".0." + master) != null; t++)
  {
    for (var r = 0; document.getElementById("Child." + t + "." + r + "." + master) != null; r++)
    {
      var div = report_elements(document.getElementById("Child." + t + "." + r + "." + master))[0];
      div.className = (t == tab && r == row) ? "currentchildreport" : "childreport";
    }
  }
}

function onSelectMainTab(tab, index)
{
  report_selectTab(tab, "currentmaintab", "maintab");
  for (var i = 0; document.getElementById("Master." + i) != null; i++)
  {
    var div = report_elements(document.getElementById("Master." + i))[0];
    div.className = (i == index) ? "currentmasterreport" : "masterreport";
  }
}

function onSelectChildTab(tab, index)
{
  report_selectTab(tab, "currentchildtab", "childtab");
  var master = report_masterIndex(tab);
  report_currentTab[master] = index;
  report_showChild(master);
}
