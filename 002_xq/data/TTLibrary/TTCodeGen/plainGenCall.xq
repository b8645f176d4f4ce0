(: The XSDML of the plain Java classes of the model at $path. :)
import module namespace plain = "http://elvanor/TTCodeGen/plainTransform" at "plainTransform.xq";

declare variable $path as xs:string external;

<xsdml>{ plain:transform(doc($path)) }</xsdml>
