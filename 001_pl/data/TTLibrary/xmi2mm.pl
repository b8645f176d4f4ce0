% xmi2mm.pl - reads an XMI file into model terms.
%
% Every XML element below the root becomes element(Type, Id, Attributes):
% Type is its tag, Id its xmi:id, Attributes its other attributes as
% Name=Value, plus owner=ParentId for an element nested in another one.

:- use_module(library(sgml)).
:- use_module(library(lists)).

xmi_elements(File, Elements) :-
	load_xml(File, DOM, [space(remove)]),
	findall(E, (member(element(_, _, Children), DOM), dom_elements(Children, none, E)), Elements).

dom_elements(Children, Owner, E) :-
	member(element(Tag, Attrs0, Sub), Children),
	(   select('xmi:id'=Id, Attrs0, Attrs1) -> true ; gensym(id, Id), Attrs1 = Attrs0 ),
	(   Owner == none -> Attrs = Attrs1 ; append(Attrs1, [owner=Owner], Attrs) ),
	(   E = element(Tag, Id, Attrs)
	;   dom_elements(Sub, Id, E)
	).
