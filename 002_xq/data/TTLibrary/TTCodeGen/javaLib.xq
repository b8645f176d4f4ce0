(: Java text helpers. :)
module namespace java = "http://elvanor/TTCodeGen/javaLib";

declare function java:capitalize($name as xs:string) as xs:string {
	concat(upper-case(substring($name, 1, 1)), substring($name, 2))
};

declare function java:field($type as xs:string, $name as xs:string) as xs:string {
	concat("private ", $type, " ", $name, ";")
};

declare function java:getter($type as xs:string, $name as xs:string) as xs:string {
	concat("public ", $type, " get", java:capitalize($name), "() {return ", $name, ";}")
};

declare function java:setter($type as xs:string, $name as xs:string) as xs:string {
	concat("public void set", java:capitalize($name), "(", $type, " ", $name, ") {this.", $name, " = ", $name, ";}")
};

(: A Java file of XSDML: its package, then the public class with the given members. :)
declare function java:file($package as xs:string, $class as xs:string, $members as xs:string*) as element() {
	<file name="{ $class }.java">{ concat("package ", $package, ";public class ", $class, " {", string-join($members, ""), "}") }</file>
};
