(: Each class as a Java class with its attributes as fields. :)
module namespace plain = "http://elvanor/TTCodeGen/plainTransform";

import module namespace read = "http://elvanor/TTXMILib/readLib" at "../TTXMILib/readLib.xq";
import module namespace java = "http://elvanor/TTCodeGen/javaLib" at "javaLib.xq";

declare function plain:transform($model as document-node()) as element()* {
	for $package in read:packages($model), $class in read:classes($package)
	return java:file(read:name($package), read:name($class),
		for $attribute in read:attributes($class)
		return java:field(read:type($attribute), read:name($attribute)))
};
