(: Writes an XMI model. :)
module namespace write = "http://elvanor/TTXMILib/writeLib";

declare namespace xmi = "http://www.omg.org/XMI";

declare function write:model($elements as element()*) as element() {
	<xmi:XMI xmi:version="2.0">{ $elements }</xmi:XMI>
};

declare function write:element($type as xs:string, $attributes as attribute()*, $children as element()*) as element() {
	element { $type } { $attributes, $children }
};
