(: Reads a UML class model from XMI: its packages, classes, attributes and their types. :)
module namespace read = "http://elvanor/TTXMILib/readLib";

declare function read:packages($model as document-node()) as element()* {
	$model//Package
};

declare function read:classes($package as element()) as element()* {
	$package/Class
};

declare function read:attributes($class as element()) as element()* {
	$class/Attribute
};

declare function read:name($element as element()) as xs:string {
	string($element/@name)
};

declare function read:type($attribute as element()) as xs:string {
	string($attribute/@type)
};
