// Row selection in the tables of an exported report page; a master row shows its child reports.
function table_selectRow(tr)
{
  var rows = report_elements(tr.parentNode);
  for (var i = 0; i < rows.length; i++)
  {
    rows[i].className = (rows[i] == tr) ? "currentrow" : "";
    var cells = report_elements(rows[i]);
    for (var j = 0; j < cells.length; j++)
    {
      cells[j].className = "";
    }
  }
}

function table_onSelectRow(tr, id)
{
  table_selectRow(tr);
}

function table_onSelectMasterRow(tr, id, row)
{
  table_selectRow(tr);
  var master = report_masterIndex(tr);
  report_currentRow[master] = row;
  report_showChild(master);
}
