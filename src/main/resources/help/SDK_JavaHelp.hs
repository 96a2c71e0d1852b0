<?xml version="1.0" encoding="ISO-8859-1"?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN" "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<helpset version="2.0">
  <title>Editor Help</title>
  <maps>
    <homeID>O606</homeID>
    <mapref location="Map.jhm"/>
  </maps>
  <presentation default="true">
    <name>Main_Window</name>
    <size width="640" height="480"/>
    <title>Editor Help</title>
  </presentation>
</helpset>
