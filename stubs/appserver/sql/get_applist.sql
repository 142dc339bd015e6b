-- Stand-in for the application server ("应用中心"), which can't be had: function list (aparam yatapp = home menu, appqry = query page)
select ID, PARENTID, FUNCKIND, FUNCNAME, FUNCTAG, FUNCIMG, DISPORDER from funcitem where LISTKIND = :aparam and APPCODE = :aparam2 order by DISPORDER
