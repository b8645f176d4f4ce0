(: The XSDML of the Java classes, with getters and setters, of the model at $path. :)
import module namespace smart = "http://elvanor/TTCodeGen/smartTransform" at "smartTransform.xq";

declare variable $path as xs:string external;

<xsdml>{ smart:transform(doc($path)) }</xsdml>
