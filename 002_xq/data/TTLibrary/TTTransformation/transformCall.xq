(: Applies the library's transformation to the model at $path. :)
import module namespace utc = "http://elvanor/TTTransformation/utcTransform" at "utcTransform.xq";

declare variable $path as xs:string external;

utc:transform(doc($path))
