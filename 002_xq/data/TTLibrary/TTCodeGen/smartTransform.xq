(: Each class as a Java class with its attributes as fields, each with a getter and a setter. :)
module namespace smart = "http://elvanor/TTCodeGen/smartTransform";

import module namespace read = "http://elvanor/TTXMILib/readLib" at "../TTXMILib/readLib.xq";
import module namespace java = "http://elvanor/TTCodeGen/javaLib" at "javaLib.xq";

declare function smart:transform($model as document-node()) as element()* {
	for $package in read:packages($model), $class in read:classes($package)
	return java:file(read:name($package), read:name($class),
		for $attribute in read:attributes($class)
		let $type := read:type($attribute), $name := read:name($attribute)
		return (java:field($type, $name), java:getter($type, $name), java:setter($type, $name)))
};
