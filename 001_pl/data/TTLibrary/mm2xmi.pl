% mm2xmi.pl - turns model terms back into an XMI document.
%
% Each element(Type, Id, Attributes) becomes an XML element; one whose
% Attributes hold owner=ParentId is nested in the element with that Id.

:- use_module(library(lists)).

mm_xmi(Elements, [element('xmi:XMI', ['xmi:version'='2.0', 'xmlns:xmi'='http://www.omg.org/XMI'], Children)]) :-
	owned(Elements, none, Children).

owned(Elements, Owner, Children) :-
	findall(element(Type, ['xmi:id'=Id|Attrs], Sub),
		(   member(element(Type, Id, Attrs0), Elements),
		    (   select(owner=O, Attrs0, Attrs) -> O == Owner ; Owner == none, Attrs = Attrs0 ),
		    owned(Elements, Id, Sub)
		),
		Children).
