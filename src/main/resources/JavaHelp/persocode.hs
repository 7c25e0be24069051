<?xml version="1.0" encoding="UTF-8"?>
<helpset version="2.0">
  <title>Aide</title>
  <maps>
    <homeID>RapidoPanel</homeID>
    <mapref location="map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Sommaire</label>
    <type>javax.help.TOCView</type>
    <data>toc.xml</data>
  </view>
</helpset>
