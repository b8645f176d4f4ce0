(: The UML class model to a relational model: each package becomes a schema, each class a table,
   each attribute a column of the same type. Ids and names are kept. :)
module namespace utc = "http://elvanor/TTTransformation/utcTransform";

import module namespace read = "http://elvanor/TTXMILib/readLib" at "../TTXMILib/readLib.xq";
import module namespace write = "http://elvanor/TTXMILib/writeLib" at "../TTXMILib/writeLib.xq";

declare namespace xmi = "http://www.omg.org/XMI";

declare function utc:transform($model as document-node()) as element() {
	write:model(
		for $package in read:packages($model)
		return write:element("Schema", ($package/@xmi:id, $package/@name),
			for $class in read:classes($package)
			return write:element("Table", ($class/@xmi:id, $class/@name),
				for $attribute in read:attributes($class)
				return write:element("Column", ($attribute/@xmi:id, $attribute/@name, $attribute/@type), ()))))
};
